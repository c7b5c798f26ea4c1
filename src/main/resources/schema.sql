-- The tables that arc.haldun.database.database.MariaDB reads and writes.
CREATE TABLE IF NOT EXISTS users (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    password VARCHAR(255) NOT NULL,
    email VARCHAR(255),
    client_version VARCHAR(64),
    priority VARCHAR(16) NOT NULL,
    last_seen DATETIME NOT NULL,
    reg_date DATETIME NOT NULL,
    uid VARCHAR(255),
    borrowed_book INT NOT NULL DEFAULT 0,
    suspended BOOLEAN NOT NULL DEFAULT FALSE,
    history TEXT NOT NULL DEFAULT '',
    state INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS book (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    author VARCHAR(255),
    contributor INT NOT NULL,
    publisher VARCHAR(255),
    publication_year VARCHAR(16),
    page INT NOT NULL,
    type VARCHAR(32) NOT NULL,
    asset_number VARCHAR(64),
    reg_date DATETIME NOT NULL,
    cabinet_number INT NOT NULL,
    popularity INT NOT NULL DEFAULT 0,
    borrowed_by INT NOT NULL DEFAULT 0,
    borrowed_at DATETIME NULL
);

CREATE TABLE IF NOT EXISTS BookRequests (
    id INT AUTO_INCREMENT PRIMARY KEY,
    owner_id INT NOT NULL,
    requested_book_id INT NOT NULL,
    creation_date DATETIME NOT NULL,
    state VARCHAR(16) NOT NULL DEFAULT 'PENDING',
    operator_id INT NOT NULL DEFAULT 0,
    operation_date DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS notification (
    id INT AUTO_INCREMENT PRIMARY KEY,
    target INT NOT NULL DEFAULT 0,
    title VARCHAR(255) NOT NULL,
    content TEXT NOT NULL
);

CREATE TABLE IF NOT EXISTS ViewedBookLogs (
    book INT NOT NULL,
    user INT NOT NULL,
    time DATETIME NOT NULL
);

CREATE TABLE IF NOT EXISTS Errors (
    msg TEXT,
    user_msg TEXT
);

CREATE TABLE IF NOT EXISTS updates (
    VersionCode INT NOT NULL
);
